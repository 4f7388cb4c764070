package logging

typealias AppLogger = aldaZa.AppLog

typealias DeepVisionLogger = aldaZa.AppLog
