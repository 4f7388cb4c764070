package app.log

typealias DeepVisionLogger = aldaZa.AppLog
