package logger

typealias DeepVisionLogger = aldaZa.AppLog
